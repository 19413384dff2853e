/*
 * Builds new orders and quotes through the screens and checks what reaches the pedidos and
 * reng_ped tables. Inherited helpers set up the starting screen and add lines. Each test then
 * drives ArtSelect, AddArt or FormaPago by hand and asserts either the stored rows and totals, or
 * the message that blocked the step together with the absence of any saved row.
 */
package com.app.gcts.pedidosmovilsico;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PedidoNuevoTest extends PruebaPedido {

    @Test
    public void pedidoConRenglonDeArtSelectYDeAddArtSeAbreEnPedido() {
        ArtSelect arts = artSelect(pedidoCotiza(), 0, "C0001", "A001", "2", null);
        // Tapping a row's product image, not the row itself, opens AddArt for that article; after
        // adding, a new ArtSelect is shown.
        fila(arts.findViewById(R.id.ListaArt), "A003").findViewById(R.id.imgProducto).performClick();
        AddArt addArt = (AddArt) siguiente(arts);
        assertEquals("A003", addArt.getIntent().getStringExtra("COART"));
        ((TextView) addArt.findViewById(R.id.TxtCant)).setText("3");
        addArt.findViewById(R.id.btnAgregar).performClick();
        ArtSelect otra = (ArtSelect) siguiente(addArt);
        // Going back from the picker opens Pedido with the saved order; both lines belong to order
        // 1, which vGlobal.NRO_PED then holds.
        otra.onBackPressed();
        Pedido pedido = (Pedido) siguiente(otra);
        // Traced totals: A001 2 × 18.5 = 37.0 goes to tot_bruto and A003 3 × 21.9 = 65.7 to
        // tot_exento. The IVA of 6.66 is 18% of the 37.0 alone, and 37.0 + 65.7 + 6.66 = 109.36 is
        // the net total, which TxtTotBruto also shows.
        assertArrayEquals(new String[]{"1", "1", "C0001", "PED", "CONT", "37.0", "65.7", "6.66", "109.36"},
                dato("SELECT COUNT(*), id_ped, co_cli, tip_doc, cdg_cpag, tot_bruto, tot_exento, iva, tot_neto FROM pedidos"));
        assertArrayEquals(new String[]{"2", "A001 2.0 18.5,A003 3.0 21.9"},
                dato("SELECT COUNT(*), GROUP_CONCAT(co_art || ' ' || total_art || ' ' || prec_vta) FROM (SELECT * FROM reng_ped WHERE id_ped = 1 ORDER BY co_art)"));
        assertEquals("1", vGlobal.NRO_PED);
        assertEquals(2, ((ListView) pedido.findViewById(R.id.RengPed)).getAdapter().getCount());
        assertEquals("109.36", ((TextView) pedido.findViewById(R.id.TxtTotBruto)).getText().toString());
    }

    @Test
    public void listaDeProductosViejaNoDejaEmpezar() {
        PedidoCotiza lista = pedidoCotiza();
        // A product list stamped two days ago counts as stale, so the add button only shows the
        // message and starts no screen.
        ejecutar("UPDATE sincronizar SET art = strftime('%d-%m-%Y', 'now', 'localtime', '-2 days')");
        lista.findViewById(R.id.fab).performClick();
        assertEquals("LISTA DE PRODUCTOS OBSOLETA, SINCRONICE PARA CONTINUAR.", ultimoMensaje());
        assertNull(shadowOf(lista).getNextStartedActivity());
    }

    @Test
    public void artSelectRechazaPrecioCeroYCantidadSinStock() {
        PedidoCotiza lista = pedidoCotiza();
        ejecutar("UPDATE art_prec SET pre_sol = 1500 WHERE co_art = 'A004'");
        ArtSelect arts = artSelect(lista, 0, "C0001");
        View v = ((ListView) arts.findViewById(R.id.ListaArt)).findViewWithTag("A004");
        TextView precio = v.findViewById(R.id.prec_vta1);
        // The price of 1500 is shown with a grouping comma, and both the price and quantity fields
        // of the row take focus for editing in place.
        assertEquals("1,500", precio.getText().toString());
        assertTrue(precio.requestFocus());
        assertTrue(v.findViewById(R.id.TxtCant).requestFocus());
        // Three lines are tried: price 0 gets PRECIO INVALIDO, 26 of A005 exceeds the stock, and
        // "." is no number. After a touch on fact_num, no order or line may exist.
        agregar(arts, "A001", "2", "0");
        assertEquals("PRECIO INVALIDO", ultimoMensaje());
        agregar(arts, "A005", "26", null);
        assertEquals("Cantidad No Disponible...", ShadowToast.getTextOfLatestToast());
        agregar(arts, "A001", ".", null);
        int[] xy = new int[2];
        arts.findViewById(R.id.fact_num).getLocationInWindow(xy);
        arts.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, xy[0] + 1, xy[1] + 1, 0));
        assertEquals("0", dato("SELECT (SELECT COUNT(*) FROM pedidos) + COUNT(*) FROM reng_ped")[0]);
    }

    @Test
    public void limiteDeCreditoDelClienteEnArtSelectYAddArt() {
        // One A003 at 6000 takes C0003 past its 5,000 credit limit in ArtSelect, and 240 units
        // entered in AddArt are refused the same way; neither attempt leaves a row.
        ArtSelect arts = artSelect(pedidoCotiza(), 0, "C0003", "A003", "1", "6000");
        assertTrue(ultimoMensaje().startsWith("EL CLIENTE SUPERA EL LIMITE DE CREDITO.\n\nLimite: 5,000\n"));
        fila(arts.findViewById(R.id.ListaArt), "A003").findViewById(R.id.imgProducto).performClick();
        AddArt addArt = (AddArt) siguiente(arts);
        ((TextView) addArt.findViewById(R.id.TxtCant)).setText("240");
        addArt.findViewById(R.id.btnAgregar).performClick();
        assertTrue(ultimoMensaje().startsWith("EL CLIENTE SUPERA EL LIMITE DE CREDITO.\n\nLimite: 5,000\n"));
        assertEquals("0", dato("SELECT (SELECT COUNT(*) FROM pedidos) + COUNT(*) FROM reng_ped")[0]);
    }

    @Test
    public void enDolaresConLaListaDelClienteYPrecioFueraDeLimites() {
        PedidoCotiza lista = pedidoCotiza();
        ejecutar("UPDATE par_emp SET mon_ped = 'USD'");
        ArtSelect arts = artSelect(lista, 0, "C0002");
        View v = fila(arts.findViewById(R.id.ListaArt), "A003");
        // With orders in USD, A003 for C0002 shows price 6.42 between the minimum 5.78 and the
        // maximum 7.71.
        assertEquals("6.42 5.78 7.71", texto(v, R.id.prec_vta1) + " " + texto(v, R.id.pre_min) + " " + texto(v, R.id.pre_max));
        v.findViewById(R.id.imgProducto).performClick();
        AddArt addArt = (AddArt) siguiente(arts);
        TextView precio = addArt.findViewById(R.id.prec_vta1);
        assertEquals("6.42", precio.getText().toString());
        ((TextView) addArt.findViewById(R.id.TxtCant)).setText(".");
        addArt.findViewById(R.id.btnAgregar).performClick();
        assertEquals("INDIQUE LA CANTIDAD", ultimoMensaje());
        ((TextView) addArt.findViewById(R.id.TxtCant)).setText("2");
        assertTrue(precio.requestFocus());
        precio.setText("1");
        addArt.findViewById(R.id.btnAgregar).performClick();
        // A price under the minimum is refused and the field is reset to that minimum, 5.78.
        assertEquals("El precio no puede ser menor de: 5.78", ultimoMensaje());
        assertEquals("5.78", precio.getText().toString());
        assertEquals("0", dato("SELECT COUNT(*) FROM reng_ped")[0]);
    }

    @Test
    public void formaPagoPideCondicionYSerieSegunRuc() {
        PedidoCotiza lista = pedidoCotiza();
        ejecutar("UPDATE forma_pago SET activo = 0");
        FormaPago pago = formaPago(lista, 0, "C0001");
        // With every forma_pago row inactive, pressing next only shows a toast and starts no
        // screen.
        pago.findViewById(R.id.btnSiguien).performClick();
        assertEquals("Indique la Condición de Pago", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(pago).getNextStartedActivity());
        ejecutar("UPDATE forma_pago SET activo = 1");
        vGlobal.TIP_DOC = "F";
        vGlobal.COD_CLI = "C0004";
        // FormaPago is opened directly with type F and client C0004; its type spinner offers one
        // entry, and pressing next turns vGlobal.TIP_DOC into B before ArtSelect is started.
        pago = abrir(FormaPago.class);
        assertEquals(1, ((Spinner) pago.findViewById(R.id.TipoDocum)).getCount());
        pago.findViewById(R.id.btnSiguien).performClick();
        assertEquals("B", vGlobal.TIP_DOC);
        assertEquals(ArtSelect.class.getName(), shadowOf(pago).getNextStartedActivity().getComponent().getClassName());
    }
}
