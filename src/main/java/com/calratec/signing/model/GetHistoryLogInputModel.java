package com.calratec.signing.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Request body: the date range of the history entries asked for; an unset end is open.
 */
public class GetHistoryLogInputModel implements Serializable {

    private Date startDate;
    private Date endDate;

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}
