package com.degoo.diguogameshow;

/** The game that FGHelper serves. */
public interface FGHelperDelegate {
}
