package com.example.imc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void homeScreenWelcomesTheUserAndAsksForTheCamera() {
        Intent start = new Intent().putExtra("user_name", "Welcome, Ada");
        MainActivity home = Robolectric.buildActivity(MainActivity.class, start).setup().get();

        assertEquals("Welcome, Ada", ((TextView) home.findViewById(R.id.welcome)).getText().toString());
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(home).getLastRequestedPermission().requestedPermissions);
    }
}
