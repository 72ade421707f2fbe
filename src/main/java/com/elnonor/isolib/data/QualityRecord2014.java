package com.elnonor.isolib.data;

import java.util.ArrayList;
import java.util.List;

public class QualityRecord2014 {
    public static final int NUMBER_OF_QUALITY_BLOCKS_FIELD_LENGTH = 1;

    /**
     * The block count read from the data. It is not kept in step with quality_blocks.
     */
    private int nofQualityBlocks;
    List<QualityBlock2014> quality_blocks =  new ArrayList<QualityBlock2014>();

    public int getNofQualityBlocks() {
        return nofQualityBlocks;
    }

    public void setNofQualityBlocks(int nofQualityBlocks) {
        this.nofQualityBlocks = nofQualityBlocks;
    }

    public List<QualityBlock2014> getQuality_blocks() {
        return quality_blocks;
    }

    public void setQuality_blocks(List<QualityBlock2014> quality_blocks) {
        this.quality_blocks = quality_blocks;
    }
}
