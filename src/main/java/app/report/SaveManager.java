package app.report;

public class SaveManager {
}
