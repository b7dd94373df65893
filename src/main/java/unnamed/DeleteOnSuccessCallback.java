package unnamed;

import com.libExtention.PersonaADReport;

// 匿名类（字段捕获外部）
public class DeleteOnSuccessCallback implements PersonaADReport.ReportCallback
{
    /**
     * Deletes the saved report file only when the server reply reports errCode 0.
     */
    final PersonaADReport report;
    final String fileName;
    
    public DeleteOnSuccessCallback(final PersonaADReport report, final String fileName) {
        this.report = report;
        this.fileName = fileName;
    }
    
    @Override
    public void onResult(final String s) {
        // A null reply would throw here; an empty one keeps the file for a later attempt.
        if (s.length() > 0 && s.contains("\"errCode\":0")) {
            report.deleteFile(fileName);
        }
    }
}
