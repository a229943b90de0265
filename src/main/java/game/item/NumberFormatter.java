package game.item;

public class NumberFormatter {
}
