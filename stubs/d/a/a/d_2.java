// Stands in for the execute-response handler of the FFmpeg Android wrapper library
// (obfuscated as d.a.a.d_2). The callers override all five methods; service.data.core.DataService
// calls them on the main thread in the order c(), a(String)*, b(String) or c(String), a().
package d.a.a;

public interface d_2 {

    /** Start: the command is about to run. */
    void c();

    /** Progress: one line that ffmpeg printed. */
    void a(String message);

    /** Success (exit code 0): the whole output. */
    void b(String message);

    /** Failure (non-zero exit code or ffmpeg could not run): the whole output. */
    void c(String message);

    /** Finish: after success or failure. */
    void a();
}
