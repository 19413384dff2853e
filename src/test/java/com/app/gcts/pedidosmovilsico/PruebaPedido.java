package com.app.gcts.pedidosmovilsico;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

/** The way to an order: PedidoCotiza's button, a client, the payment screen and ArtSelect's rows. */
public abstract class PruebaPedido extends PruebaBase {

    /** Logged in, synced, and PedidoCotiza opened from the drawer. */
    protected PedidoCotiza pedidoCotiza() {
        entrar();
        MenuPrincipal menu = sincronizarTodo();
        menu.onNavigationItemSelected(((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().findItem(R.id.m_pedcot));
        return (PedidoCotiza) siguiente(menu);
    }

    /** The button of PedidoCotiza, the client picked under its letter, then FormaPago. */
    protected FormaPago formaPago(PedidoCotiza lista, int letra, String cliente) {
        lista.findViewById(R.id.fab).performClick();
        ClienteSelect clientes = (ClienteSelect) siguiente(lista);
        clientes.findViewById(letra).performClick();
        idle();
        ListView filas = clientes.findViewById(R.id.ListClientes);
        filas.performItemClick(fila(filas, cliente), 0, 0);
        return (FormaPago) siguiente(clientes);
    }

    /** A new document through FormaPago's "Siguiente" into ArtSelect. */
    protected ArtSelect artSelect(PedidoCotiza lista, int letra, String cliente) {
        FormaPago pago = formaPago(lista, letra, cliente);
        idle();
        pago.findViewById(R.id.btnSiguien).performClick();
        return (ArtSelect) siguiente(pago);
    }

    /** A new order (tab 0) or quote (tab 1) for C0001 with the articles and quantities given, opened in Pedido. */
    protected Pedido pedido(int pestana, String... renglones) {
        PedidoCotiza lista = pedidoCotiza();
        ((TabLayout) lista.findViewById(R.id.tabs)).getTabAt(pestana).select();
        ArtSelect arts = artSelect(lista, R.id.rbB, "C0001");
        for (int i = 0; i < renglones.length; i += 2) {
            agregar(arts, renglones[i], renglones[i + 1], null);
        }
        arts.onBackPressed();
        return (Pedido) siguiente(arts);
    }

    /** The row (list item view) whose tag, or article code in Pedido, is the code. */
    protected static View fila(ListView lista, String codigo) {
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            View v = lista.getAdapter().getView(i, null, lista);
            View art = v.findViewById(R.id.TxtCoArt);
            if (codigo.equals(String.valueOf(art == null ? v.getTag() : ((TextView) art).getText()))) {
                return v;
            }
        }
        throw new AssertionError("no row " + codigo);
    }

    /** ArtSelect's row: quantity (and price, when given) typed, then its add button. */
    protected static View agregar(ArtSelect arts, String articulo, String cantidad, String precio) {
        View v = fila(arts.findViewById(R.id.ListaArt), articulo);
        if (precio != null) {
            ((TextView) v.findViewById(R.id.prec_vta1)).setText(precio);
        }
        ((TextView) v.findViewById(R.id.TxtCant)).setText(cantidad);
        v.findViewById(R.id.btnAgregar).performClick();
        return v;
    }

    /** The first row of a query on the app's database, as text (real numbers rounded to 2 decimals). */
    protected static String[] dato(String sql) {
        SQLiteDatabase db = new ManejoDB(RuntimeEnvironment.getApplication(), "DBPedidosSICO", null, 1).getReadableDatabase();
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

    protected static void ejecutar(String sql) {
        SQLiteDatabase db = new ManejoDB(RuntimeEnvironment.getApplication(), "DBPedidosSICO", null, 1).getWritableDatabase();
        db.execSQL(sql);
        db.close();
    }
}
