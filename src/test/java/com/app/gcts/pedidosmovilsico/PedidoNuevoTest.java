package com.app.gcts.pedidosmovilsico;

import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PedidoNuevoTest extends PruebaPedido {

    @Test
    public void pedidoConRenglonDeArtSelectYDeAddArtSeAbreEnPedido() {
        ArtSelect arts = artSelect(pedidoCotiza(), 0, "C0001", "A001", "2", null);
        fila(arts.findViewById(R.id.ListaArt), "A003").findViewById(R.id.imgProducto).performClick();
        AddArt addArt = (AddArt) siguiente(arts);
        assertEquals("A003", addArt.getIntent().getStringExtra("COART"));
        ((TextView) addArt.findViewById(R.id.TxtCant)).setText("3");
        addArt.findViewById(R.id.btnAgregar).performClick();
        ArtSelect otra = (ArtSelect) siguiente(addArt);
        otra.onBackPressed();
        Pedido pedido = (Pedido) siguiente(otra);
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
        ejecutar("UPDATE sincronizar SET art = strftime('%d-%m-%Y', 'now', 'localtime', '-2 days')");
        lista.findViewById(R.id.fab).performClick();
        assertEquals("LISTA DE PRODUCTOS OBSOLETA, SINCRONICE PARA CONTINUAR.", ultimoMensaje());
        assertNull(shadowOf(lista).getNextStartedActivity());
    }

    @Test
    public void artSelectRechazaPrecioCeroYCantidadSinStock() {
        ArtSelect arts = artSelect(pedidoCotiza(), 0, "C0001");
        agregar(arts, "A001", "2", "0");
        assertEquals("PRECIO INVALIDO", ultimoMensaje());
        agregar(arts, "A005", "26", null);
        assertEquals("Cantidad No Disponible...", ShadowToast.getTextOfLatestToast());
        assertEquals("0", dato("SELECT (SELECT COUNT(*) FROM pedidos) + COUNT(*) FROM reng_ped")[0]);
    }

    @Test
    public void formaPagoPideCondicionYSerieSegunRuc() {
        PedidoCotiza lista = pedidoCotiza();
        ejecutar("UPDATE forma_pago SET activo = 0");
        FormaPago pago = formaPago(lista, 0, "C0001");
        pago.findViewById(R.id.btnSiguien).performClick();
        assertEquals("Indique la Condición de Pago", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(pago).getNextStartedActivity());
        ejecutar("UPDATE forma_pago SET activo = 1");
        vGlobal.TIP_DOC = "F";
        vGlobal.COD_CLI = "C0004";
        pago = abrir(FormaPago.class);
        assertEquals(1, ((Spinner) pago.findViewById(R.id.TipoDocum)).getCount());
        pago.findViewById(R.id.btnSiguien).performClick();
        assertEquals("B", vGlobal.TIP_DOC);
        assertEquals(ArtSelect.class.getName(), shadowOf(pago).getNextStartedActivity().getComponent().getClassName());
    }
}
