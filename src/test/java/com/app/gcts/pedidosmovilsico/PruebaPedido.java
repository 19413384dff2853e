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

import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/** Orders and quotes made as a vendor makes them: PedidoCotiza's button, a client, FormaPago and ArtSelect's rows. */
public abstract class PruebaPedido extends PruebaBase {

    /** Logged in, products and clients synced, then the drawer's m_pedcot: PedidoCotiza. */
    protected PedidoCotiza pedidoCotiza() {
        entrar();
        MenuPrincipal menu = sincronizarTodo();
        menu.onNavigationItemSelected(((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().findItem(R.id.m_pedcot));
        return (PedidoCotiza) siguiente(menu);
    }

    /** PedidoCotiza's button on the tab (0 orders, 1 quotes), then the client searched and picked in ClienteSelect. */
    protected static FormaPago formaPago(PedidoCotiza lista, int pestana, String cliente) {
        ((TabLayout) lista.findViewById(R.id.tabs)).getTabAt(pestana).select();
        lista.findViewById(R.id.fab).performClick();
        ClienteSelect clientes = (ClienteSelect) siguiente(lista);
        TextView buscar = clientes.findViewById(R.id.TxtBuscarCli);
        buscar.setText(cliente);
        buscar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        ListView filas = clientes.findViewById(R.id.ListClientes);
        filas.performItemClick(fila(filas, cliente), 0, 0);
        FormaPago pago = (FormaPago) siguiente(clientes);
        idle();
        return pago;
    }

    /** A new document through FormaPago's "Siguiente" into ArtSelect, with each article, quantity and price (null: the list's) added. */
    protected static ArtSelect artSelect(PedidoCotiza lista, int pestana, String cliente, String... renglones) {
        FormaPago pago = formaPago(lista, pestana, cliente);
        pago.findViewById(R.id.btnSiguien).performClick();
        ArtSelect arts = (ArtSelect) siguiente(pago);
        for (int i = 0; i < renglones.length; i += 3) {
            agregar(arts, renglones[i], renglones[i + 1], renglones[i + 2]);
        }
        return arts;
    }

    /** artSelect's document, left in ArtSelect; returns its id_ped. */
    protected static int nuevoDocumento(PedidoCotiza lista, int pestana, String cliente, String... renglones) {
        artSelect(lista, pestana, cliente, renglones);
        return Integer.parseInt(vGlobal.NRO_PED);
    }

    /** ArtSelect's row: quantity (and price, when given) typed, then its add button. */
    protected static void agregar(ArtSelect arts, String articulo, String cantidad, String precio) {
        View v = fila(arts.findViewById(R.id.ListaArt), articulo);
        if (precio != null) {
            ((TextView) v.findViewById(R.id.prec_vta1)).setText(precio);
        }
        ((TextView) v.findViewById(R.id.TxtCant)).setText(cantidad);
        v.findViewById(R.id.btnAgregar).performClick();
    }

    /** The row (list item view) whose tag, or article code in Pedido, is the code. */
    protected static View fila(ListView lista, Object codigo) {
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            View v = lista.getAdapter().getView(i, null, lista);
            View art = v.findViewById(R.id.TxtCoArt);
            if (String.valueOf(codigo).equals(String.valueOf(art == null ? v.getTag() : ((TextView) art).getText()))) {
                return v;
            }
        }
        throw new AssertionError("no row " + codigo);
    }

    /** The message of the last alert, answered with its positive button (OK / ACEPTAR). */
    protected static String aceptar() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return shadowOf(d).getMessage().toString();
    }

    /** The first row of a query on the app's database, as text (real numbers rounded to 2 decimals). */
    protected static String[] dato(String sql) {
        SQLiteDatabase db = bd();
        Cursor c = db.rawQuery(sql, null);
        String[] fila = null;
        if (c.moveToFirst()) {
            fila = new String[c.getColumnCount()];
            for (int i = 0; i < fila.length; i++) {
                fila[i] = c.getType(i) == Cursor.FIELD_TYPE_FLOAT ? String.valueOf(Math.round(c.getDouble(i) * 100) / 100.0) : c.getString(i);
            }
        }
        c.close();
        db.close();
        return fila;
    }
}
