package app.storage;

public class Connectivity {
}
