package com.app.gcts.pedidosmovilsico;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/** Orders and quotes made as a vendor makes them, and a look at the app's database. */
public abstract class PruebaPedidos extends PruebaBase {

    /** Logged in, products and clients synced, then the drawer's m_pedcot: PedidoCotiza. */
    protected PedidoCotiza listaDocumentos() {
        MenuPrincipal menu = sincronizarTodo();
        menu.onNavigationItemSelected(((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().findItem(R.id.m_pedcot));
        return (PedidoCotiza) siguiente(menu);
    }

    /**
     * PedidoCotiza's button on the tab (0 orders, 1 quotes), the client searched in ClienteSelect,
     * FormaPago's "Siguiente", then ArtSelect with each article, quantity and price
     * ("A001", 2, "100", ...). Returns the new id_ped.
     */
    protected static int nuevoDocumento(PedidoCotiza lista, int tab, String cliente, Object... lineas) {
        ((TabLayout) lista.findViewById(R.id.tabs)).getTabAt(tab).select();
        lista.findViewById(R.id.fab).performClick();
        ClienteSelect clientes = (ClienteSelect) siguiente(lista);
        TextView buscar = clientes.findViewById(R.id.TxtBuscarCli);
        buscar.setText(cliente);
        buscar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        ListView l = clientes.findViewById(R.id.ListClientes);
        l.performItemClick(fila(l, cliente), 0, 0);
        FormaPago pago = (FormaPago) siguiente(clientes);
        idle();
        pago.findViewById(R.id.btnSiguien).performClick();
        ArtSelect arts = (ArtSelect) siguiente(pago);
        ListView la = arts.findViewById(R.id.ListaArt);
        for (int i = 0; i < lineas.length; i += 3) {
            View v = fila(la, (String) lineas[i]);
            ((TextView) v.findViewById(R.id.TxtCant)).setText(String.valueOf(lineas[i + 1]));
            ((TextView) v.findViewById(R.id.prec_vta1)).setText((String) lineas[i + 2]);
            v.findViewById(R.id.btnAgregar).performClick();
        }
        return Integer.parseInt(vGlobal.NRO_PED);
    }

    /** The row view of a list whose tag is that code. */
    protected static View fila(ListView lista, Object tag) {
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            View v = lista.getAdapter().getView(i, null, lista);
            if (String.valueOf(tag).equals(String.valueOf(v.getTag()))) {
                return v;
            }
        }
        throw new AssertionError("no row " + tag);
    }

    /** The message of the last alert, answered with its positive button (OK / ACEPTAR). */
    protected static String aceptar() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return shadowOf(d).getMessage().toString();
    }

    protected static SQLiteDatabase bd() {
        return new ManejoDB(RuntimeEnvironment.getApplication(), "DBPedidosSICO", null, 1).getWritableDatabase();
    }

    /** The first column of the first row of a query, as text. */
    protected static String valor(String sql, Object... args) {
        SQLiteDatabase db = bd();
        String[] a = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            a[i] = String.valueOf(args[i]);
        }
        Cursor c = db.rawQuery(sql, a);
        String v = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        db.close();
        return v;
    }
}
