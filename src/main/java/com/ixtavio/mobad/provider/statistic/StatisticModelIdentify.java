package com.ixtavio.mobad.provider.statistic;

/**
 * Names the module whose statistics a reporter sends.
 */
public class StatisticModelIdentify {
    public final String identifier;

    /**
     * The identifier is sent as the X-Module header of every report.
     */
    public StatisticModelIdentify(String identifier) {
        this.identifier = identifier;
    }
}
