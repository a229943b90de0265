/*
 * Holds a single static method that does nothing when called.
 */
package com.taltavik.newgameproject;

public class PlaceholderHelper{
    public static void noOp(){
        // do nothing
    }
}
