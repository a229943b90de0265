package debug;

public class Logger {
}
