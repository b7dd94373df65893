package com.ixtavio.mobad.model.params;

/**
 * Video play settings handed to the reward video presenter.
 */
public class PlayConfig {
}
