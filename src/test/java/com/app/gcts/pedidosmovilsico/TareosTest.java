/*
 * Drives the tareos product (company id_producto 1) through its screens: log in, open the Tareos
 * list from the drawer, pick an employee, and fill the cost centre, partida and activity spinners.
 * Hours are then set with the plus and minus buttons and the line is saved into TareosDetalle. One
 * test checks that a second line joins the same tareo, that hours add up, and that removing a line
 * lowers both the detail and list totals. The other checks employee search, and that saving with
 * no hours is refused and writes nothing to m_tarpry.
 */
package com.app.gcts.pedidosmovilsico;

import android.app.Activity;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.DialogInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TareosTest extends PruebaBase {

    /**
     * Makes PruebaBase start the server with producto 1, so the drawer's m_tareos item is visible.
     */
    @Override
    protected int producto() {
        return 1;
    }

    /**
     * Sends a single ACTION_DOWN at 0,0 with the current uptime as both down and event time; no
     * ACTION_UP follows, so each call is one press of the hour buttons.
     */
    private static void tocar(View boton) {
        long t = SystemClock.uptimeMillis();
        boton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    /**
     * Builds a fresh row view from the adapter instead of reading the list's laid-out children; it
     * is used to read text and as performItemClick's view argument.
     */
    private static View fila(ListView lista, int pos) {
        return lista.getAdapter().getView(pos, null, lista);
    }

    /** Login and the drawer's m_tareos: the Tareos list. */
    private Activity tareos() {
        entrar();
        MenuPrincipal menu = abrir(MenuPrincipal.class);
        NavigationView nav = menu.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.m_tareos).isVisible());
        menu.onNavigationItemSelected(nav.getMenu().findItem(R.id.m_tareos));
        return siguiente(menu);
    }

    /** The fab's employee list, the first employee, a CC01 line and opc_save: the TareosDetalle shown. */
    private Activity registrar(Activity desde, int partida, int masHoras) {
        desde.findViewById(R.id.fab).performClick();
        Activity empleados = siguiente(desde);
        idle();
        assertEquals("Trabajador", ((AppCompatActivity) empleados).getSupportActionBar().getTitle());
        ListView lista = empleados.findViewById(R.id.ListClientes);
        assertEquals(1, lista.getAdapter().getCount()); // letter A
        lista.performItemClick(fila(lista, 0), 0, 0);
        Activity registro = siguiente(empleados);
        idle();
        assertEquals("ALVAREZ RUIZ PEDRO", texto(registro, R.id.txtEmpDes));
        ((Spinner) registro.findViewById(R.id.ccosto)).setSelection(1, false); // PRODUCCION
        idle();
        Spinner partidas = registro.findViewById(R.id.Partida);
        assertEquals(2, partidas.getCount()); // COSECHA, SIEMBRA of CC01
        partidas.setSelection(partida, false);
        ((Spinner) registro.findViewById(R.id.Actividad)).setSelection(1, false); // TALLER
        idle();
        // Hours start at 0 and each press moves them by one, so masHoras presses plus the one
        // minus press save masHoras - 1 hours: 3 gives 2 and 5 gives 4.
        for (int i = 0; i < masHoras; i++) {
            tocar(registro.findViewById(R.id.btnMas));
        }
        tocar(registro.findViewById(R.id.btnMenos));
        ((BottomNavigationView) registro.findViewById(R.id.m_controles)).setSelectedItemId(R.id.opc_save);
        idle();
        // Saving starts TareosDetalle, which siguiente opens from the save's intent, so the next
        // registrar call can start from it.
        return siguiente(registro);
    }

    @Test
    public void tareoNuevoSumaHorasYQuitaRenglon() {
        Activity detalle = registrar(tareos(), 1, 3);
        detalle = registrar(detalle, 0, 5); // same tareo, second line
        ListView renglones = detalle.findViewById(R.id.RengTareo);
        assertEquals(2, renglones.getAdapter().getCount());
        // The first line's 2 hours plus the second line's 4 give 6.
        assertEquals("Horas: 6", texto(detalle, R.id.tot_hora));
        View primera = fila(renglones, 0);
        assertEquals("SIEMBRA", ((TextView) primera.findViewById(R.id.Partida)).getText().toString());
        assertEquals("TALLER", ((TextView) primera.findViewById(R.id.Actividad)).getText().toString());
        // Row 0 is the first line saved, partida 1 (SIEMBRA), so removing it takes off 2 hours and
        // leaves 4.
        primera.findViewById(R.id.btnQuitarReng).performClick();
        // The removal waits on a confirmation alert; its positive button carries it out, and idle
        // lets the list and total refresh.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, renglones.getAdapter().getCount());
        assertEquals("Horas: 4", texto(detalle, R.id.tot_hora));
        // A fresh Tareos list reads the tareo back from the database, so the lower total is
        // checked as stored, not only as shown.
        ListView lista = abrir(Tareos.class).findViewById(R.id.ListTareos);
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals("Horas: 4", ((TextView) fila(lista, 0).findViewById(R.id.Tot_Hora)).getText().toString());
    }

    @Test
    public void buscarTrabajadorSoloActivosYGuardarSinHoras() {
        Activity tareos = tareos();
        tareos.findViewById(R.id.fab).performClick();
        Activity empleados = siguiente(tareos);
        ((TextView) empleados.findViewById(R.id.TxtBuscarCli)).setText("E00");
        // The search runs from the button rather than the keyboard action; the server's employee
        // data must give exactly two matches for E00.
        empleados.findViewById(R.id.btnBuscarCampo).performClick();
        idle();
        ListView lista = empleados.findViewById(R.id.ListClientes);
        assertEquals(2, lista.getAdapter().getCount());
        lista.performItemClick(fila(lista, 0), 0, 0);
        Activity registro = siguiente(empleados);
        idle();
        ((BottomNavigationView) registro.findViewById(R.id.m_controles)).setSelectedItemId(R.id.opc_save);
        idle();
        assertEquals("INDIQUE LAS HORAS", ShadowToast.getTextOfLatestToast());
        // valor returns null when the query finds no rows, so no tareo header was written.
        assertNull(valor("SELECT id_tareo FROM m_tarpry"));
    }
}
