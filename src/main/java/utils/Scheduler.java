package utils;

public class Scheduler {
}
