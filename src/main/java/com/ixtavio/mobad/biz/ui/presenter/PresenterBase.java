/*
 * Empty abstract base that the activity and template presenters extend.
 */
package com.ixtavio.mobad.biz.ui.presenter;

public abstract class PresenterBase {
}
