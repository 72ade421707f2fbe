// Stand-in for SuperToasts' Style: the look a SuperActivityToast is shown with.
package com.github.johnpersano.supertoasts.library;

public class Style {
    public int duration = 2000;
    public int color = 0xFF607D8B;
    public int iconResource;
}
