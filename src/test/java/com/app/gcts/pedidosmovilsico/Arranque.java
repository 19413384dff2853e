/*
 * Starts a Servidor with the integer system property producto, or 0 when it is unset, and prints
 * its URL for the Configuracion screen. It then builds MenuPrincipal and follows the first
 * activity that menu starts, if any. It prints every visible text and each EditText's hint and
 * value, and renders the screen at 480x800 into target/arranque.png. It asserts nothing.
 */
package com.app.gcts.pedidosmovilsico;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): the server replacement on this machine and the launcher under
 * Robolectric; prints what the first screen shows and saves it to target/arranque.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {

    @Test
    public void arrancar() throws Exception {
        // try-with-resources closes the server when the run ends, also on an exception.
        try (Servidor servidor = new Servidor(Integer.getInteger("producto", 0))) {
            System.out.println("Servidor de la empresa: " + servidor.url + " (Configuracion -> URL del servidor)");
            Activity menu = Robolectric.buildActivity(MenuPrincipal.class).setup().get();
            Activity pantalla = menu;
            // With nobody logged in the menu starts Acceso during setup, and that screen is shown
            // instead. Only the first started activity is followed.
            Intent siguiente = shadowOf(menu).getNextStartedActivity();
            if (siguiente != null) {
                // Building with the same intent keeps its extras for the target activity.
                pantalla = Robolectric.buildActivity(Class.forName(siguiente.getComponent().getClassName())
                        .asSubclass(Activity.class), siguiente).setup().get();
            }
            System.out.println("Pantalla: " + pantalla.getClass().getSimpleName() + " - " + pantalla.getTitle());
            View raiz = pantalla.getWindow().getDecorView();
            imprimir(raiz);
            // Measuring and laying out at exactly 480 by 800 pixels makes the drawn view match the
            // bitmap's size.
            raiz.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            raiz.layout(0, 0, 480, 800);
            Bitmap imagen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            raiz.draw(new Canvas(imagen));
            // FileOutputStream throws if the target directory does not exist.
            try (FileOutputStream png = new FileOutputStream("target/arranque.png")) {
                imagen.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
            System.out.println("Imagen: target/arranque.png");
        }
    }

    /**
     * Walks the tree depth first. A view that is not VISIBLE is skipped with all its children.
     */
    private static void imprimir(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText is tested first because it is also a TextView. An EditText prints even when
        // empty, and a missing hint prints as "null".
        if (v instanceof EditText) {
            System.out.println("  [" + ((EditText) v).getHint() + ": " + ((EditText) v).getText() + "]");
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                imprimir(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
