// Stand-in for Material Components' NavigationView: the listener its menu items are reported to.
package com.google.android.material.navigation;

import android.view.MenuItem;

public class NavigationView {
    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }
}
