package app.core;

public class Messenger {
}
