/*
 * Checks the login flow and its record in the local pistaAcceso table. With nobody logged in, the
 * menu forwards to Acceso. A good login fills the vendor and user globals and the menu header.
 * Wrong or blank credentials keep Acceso open and add no pistaAcceso row, and logging out empties
 * that table and returns to Acceso.
 */
package com.app.gcts.pedidosmovilsico;

import android.support.design.widget.NavigationView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccesoTest extends PruebaBase {

    /**
     * valor returns the count as text, so it is parsed here. One row means a session is open; zero
     * means none.
     */
    private static int filasPista() {
        return Integer.parseInt(valor("SELECT COUNT(*) FROM pistaAcceso"));
    }

    @Test
    public void elLanzadorPideAccesoSinNadieConectado() {
        MenuPrincipal menu = abrir(MenuPrincipal.class);
        assertTrue(((ListView) menu.findViewById(R.id.Tablero)).getAdapter().getCount() > 0);
        assertEquals(Acceso.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ingresarMuestraVendedorYUsuario() {
        entrar();
        MenuPrincipal menu = abrir(MenuPrincipal.class);
        assertEquals("JUAN PEREZ - ZONA NORTE", ((TextView) menu.findViewById(R.id.DES_VEN)).getText().toString());
        assertEquals("V01", vGlobal.COD_VEN);
        assertEquals("JPEREZ", vGlobal.COD_USR);
        assertNotNull(menu.getSupportActionBar().getSubtitle());
        assertEquals(vGlobal.DES_USR, menu.getSupportActionBar().getSubtitle().toString());
        // No started activity means a logged-in user is not sent back to Acceso.
        assertTrue(shadowOf(menu).getNextStartedActivity() == null);
    }

    @Test
    public void claveErradaOVaciaNoIngresa() {
        configurar();
        Acceso acceso = ingresar("JPEREZ", "9999");
        assertEquals("USUARIO O CLAVE INCORRECTOS", ultimoMensaje());
        assertFalse(acceso.isFinishing());
        // Clears Robolectric's record of shown dialogs before the second attempt, so the message
        // checked next comes from that attempt.
        ShadowDialog.reset();
        acceso = ingresar("JPEREZ", "");
        assertEquals("INDIQUE EL USUARIO Y LA CLAVE", ultimoMensaje());
        assertFalse(acceso.isFinishing());
        // A second user with another password also fails, and none of the three attempts leaves a
        // pistaAcceso row.
        ingresar("RCASTRO", "0000");
        assertEquals("USUARIO O CLAVE INCORRECTOS", ultimoMensaje());
        assertEquals(0, filasPista());
    }

    @Test
    public void salirVaciaLaPistaYVuelveAAcceso() {
        entrar();
        MenuPrincipal menu = abrir(MenuPrincipal.class);
        assertEquals(1, filasPista());
        // The drawer's m_salir item is sent straight to the menu's handler, the same path a tap
        // takes.
        menu.onNavigationItemSelected(((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().findItem(R.id.m_salir));
        assertEquals(0, filasPista());
        assertEquals(Acceso.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }
}
