package com.taltavik.gamemanager.collisions;
// H10 SURVEY PLACEHOLDER, being replaced
public class Collision {
}
