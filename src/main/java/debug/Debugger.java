package debug;

public class Debugger {
}
