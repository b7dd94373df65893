/*
 * Deletes a report file once the server reply for it signals success.
 */
package unnamed;

import com.libExtention.PersonaADReport;

public class DeleteOnSuccessCallback implements PersonaADReport.ReportCallback
{
    final PersonaADReport report;
    final String fileName;
    
    public DeleteOnSuccessCallback(final PersonaADReport report, final String fileName) {
        this.report = report;
        this.fileName = fileName;
    }
    
    @Override
    public void onResult(final String reply) {
        // Success means the raw reply text contains the exact substring "errCode":0; an empty
        // reply or any other reply keeps the file.
        if (reply.length() > 0 && reply.contains("\"errCode\":0")) {
            report.deleteFile(fileName);
        }
    }
}
