package com.easemob.easeui;

/**
 * Base of the app's constants (com.easemob.easeui.utils.Contants).
 */
public class EaseConstant {
}
