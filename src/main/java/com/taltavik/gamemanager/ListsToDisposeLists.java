package com.taltavik.gamemanager;

public class ListsToDisposeLists {
}
