/*
 * Passes every report reply, unchanged and unchecked, to reportResult on the PersonaADReport it
 * was built with.
 */
package unnamed;

import com.libExtention.PersonaADReport;

public class ReportResultCallback implements PersonaADReport.ReportCallback
{
    final PersonaADReport report;
    
    public ReportResultCallback(final PersonaADReport report) {
        this.report = report;
    }
    
    @Override
    public void onResult(final String reply) {
        report.reportResult(reply);
    }
}
