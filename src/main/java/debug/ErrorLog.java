package debug;

public class ErrorLog {
}
