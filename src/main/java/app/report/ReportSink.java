/*
 * Declares three methods: finish and deallocate take and return nothing, and count returns an int.
 */
package app.report;

public interface ReportSink {
    void finish();

    int count();

    void deallocate();
}
