package app.storage;

public class RemoteLogger {
}
