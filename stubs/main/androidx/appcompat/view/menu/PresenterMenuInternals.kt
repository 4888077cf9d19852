// Stand-in for BaseMenuPresenter's protected field mMenu (the presenter's own menu), which no public member exposes.
@file:JvmName("PresenterMenuInternals")

package androidx.appcompat.view.menu

/** The menu this presenter was initialised for (BaseMenuPresenter.mMenu). */
val BaseMenuPresenter.presenterMenu: MenuBuilder?
    get() = mMenu
