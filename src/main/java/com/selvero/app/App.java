/*
 * Prints a fixed greeting to standard output, then returns.
 */
package com.selvero.app;

public class App {

  public static void main(String[] args) {
    System.out.println("Hello World!");
  }
}
