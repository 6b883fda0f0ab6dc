/*
 * Declares one back-press hook that returns a boolean, for implementing classes to answer.
 */
package com.quaverex.urbexguidepremium;

public interface IOnBackPressed {
    boolean onBackPressed();
}
