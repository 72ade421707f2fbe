package com.elnonor.isolib.data;

/**
 * Attributes of a channel description. Only the scaling value is kept; the other attributes the
 * standard allows (min, max, mean, standard deviation) are skipped when read.
 */
public enum ChannelAttribute {
    SCALING_VALUE
}
