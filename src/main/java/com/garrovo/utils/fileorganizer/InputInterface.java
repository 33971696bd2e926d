/*
 * Single-method callback that hands its listener one boolean, isGrouped.
 */
package com.garrovo.utils.fileorganizer;

public interface InputInterface {
    void onInputSelected(boolean isGrouped);
}
