package com.dallator.dashboard.ui.widgets.wizard;

import android.app.Activity;
import android.app.FragmentManager;

/**
 * Shows one page's fragment at a time in the activity's container. Each step forward is kept on the
 * fragment back stack, so going back pops it.
 */
public class Wizard {

    /**
     * Nothing is checked at build time. init() reads pages[0], so pages must not be empty. An
     * animation left at 0 means no animation for that transition.
     */
    public static class Builder {
        private final Activity activity;
        private final WizardPage[] pages;
        private int containerId, enterAnimation, exitAnimation, popEnterAnimation, popExitAnimation;
        private WizardListener wizardListener;

        public Builder(Activity activity, WizardPage... pages) {
            this.activity = activity;
            this.pages = pages;
        }

        public Builder containerId(int containerId) {
            this.containerId = containerId;
            return this;
        }

        public Builder enterAnimation(int enterAnimation) {
            this.enterAnimation = enterAnimation;
            return this;
        }

        public Builder exitAnimation(int exitAnimation) {
            this.exitAnimation = exitAnimation;
            return this;
        }

        public Builder popEnterAnimation(int popEnterAnimation) {
            this.popEnterAnimation = popEnterAnimation;
            return this;
        }

        public Builder popExitAnimation(int popExitAnimation) {
            this.popExitAnimation = popExitAnimation;
            return this;
        }

        public Builder wizardListener(WizardListener wizardListener) {
            this.wizardListener = wizardListener;
            return this;
        }

        public Wizard build() {
            return new Wizard(this);
        }
    }

    private final Builder settings;
    private final FragmentManager fragmentManager;
    /**
     * The index of the page shown. It must equal the back stack depth, because only forward steps
     * are pushed.
     */
    private int position;

    private Wizard(Builder settings) {
        this.settings = settings;
        this.fragmentManager = settings.activity.getFragmentManager();
    }

    /**
     * Shows the first page. An activity recreated with its fragments restored keeps the page it
     * had, whose position is the depth of the back stack.
     */
    public void init() {
        // The first page is added without a back stack entry. So after a restore, a depth of 2
        // means pages[2] is shown.
        position = fragmentManager.getBackStackEntryCount();
        // A restored fragment already fills the container. Adding page 0 again would stack a
        // second fragment over it.
        if (fragmentManager.findFragmentById(settings.containerId) == null)
            fragmentManager.beginTransaction()
                           .add(settings.containerId, settings.pages[0].createFragment())
                           .commit();
    }

    /**
     * Shows the next page, or tells the listener that the wizard has finished on the last one.
     */
    public void navigateNext() {
        // On the last page, position stays put. With no listener, finishing does nothing.
        if (position == settings.pages.length - 1) {
            if (settings.wizardListener != null)
                settings.wizardListener.onWizardFinished();
            return;
        }
        // Incremented before indexing, so the page after the current one is created.
        position++;
        fragmentManager.beginTransaction()
                       .setCustomAnimations(settings.enterAnimation, settings.exitAnimation,
                                            settings.popEnterAnimation, settings.popExitAnimation)
                       .replace(settings.containerId, settings.pages[position].createFragment())
                       .addToBackStack(null)
                       .commit();
    }

    /**
     * Goes back a page when there is one and the current page allows it.
     */
    public void navigatePrevious() {
        // position and the back stack move together. popBackStack is queued, so the page changes
        // after the call returns.
        if (position > 0 && settings.pages[position].allowsBackNavigation()) {
            position--;
            fragmentManager.popBackStack();
        }
    }

    /**
     * Does nothing on a page that does not allow going back; otherwise goes back a page, or returns
     * true on the first page, where there is no page to go back to.
     */
    public boolean onBackPressed() {
        // A page that refuses back navigation gives false even on the first page.
        if (!settings.pages[position].allowsBackNavigation())
            return false;
        if (position == 0)
            return true;
        navigatePrevious();
        // False once the back step has been handled here.
        return false;
    }
}
