package debug;

public class Logger2 {
}
