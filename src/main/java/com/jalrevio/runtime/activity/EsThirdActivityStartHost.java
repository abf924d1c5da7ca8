package com.jalrevio.runtime.activity;

/**
 * Empty subclass; all behaviour comes from EsThirdActivityStart.
 */
public class EsThirdActivityStartHost extends EsThirdActivityStart {
}
