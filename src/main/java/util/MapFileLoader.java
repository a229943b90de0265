package util;

public class MapFileLoader {
}
