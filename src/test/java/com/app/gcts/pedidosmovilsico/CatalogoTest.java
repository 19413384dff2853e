/*
 * Drives the catalogue screens after a full sync: the Catalogo list, CatalogoDetalle with its
 * price and stock lists, the share intent and the photo viewer. The first test uses soles, an
 * article with a photo and IGV. The second switches par_emp.mon_ped to USD, opens an article with
 * no photo and no IGV, then removes its prices.
 */
package com.app.gcts.pedidosmovilsico;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CatalogoTest extends PruebaBase {

    /** "name = value" of each row of a CatalogoDetalle list. */
    private static String filas(Activity a, int id) {
        // Each row comes from getView(i, null, lista), so the adapter's data is read, not what the
        // ListView laid out. Each row adds text like "LISTA MAYORISTA = S/ 18.5; ".
        ListView lista = a.findViewById(id);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            View v = lista.getAdapter().getView(i, null, lista);
            s.append(texto(v, R.id.nomLista)).append(" = ").append(texto(v, R.id.precLista)).append("; ");
        }
        return s.toString();
    }

    /** Width of the shown image: the server's photos are 16 px, no_foto is 160. */
    private static int ancho(ImageView v) {
        // Fails with ClassCastException if the image is not a BitmapDrawable.
        return ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth();
    }

    /** Catalogo's row for that article tapped: CatalogoDetalle opens. */
    private static Activity detalle(Catalogo catalogo, String coArt) {
        ListView lista = catalogo.findViewById(R.id.ListaArt);
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            if (((List_Art) lista.getAdapter().getItem(i)).getCo_art().equals(coArt)) {
                // The position is passed as both position and id. The ListView then fires
                // Catalogo's listener, which sets COD_ART and starts the detail.
                lista.performItemClick(lista.getAdapter().getView(i, null, lista), i, i);
                return siguiente(catalogo);
            }
        }
        // The code is not among Catalogo's rows, for example an inactive article.
        throw new AssertionError("no " + coArt);
    }

    @Test
    public void catalogoDetalleCompartirYFoto() {
        entrar();
        MenuPrincipal menu = sincronizarTodo();
        ListView tablero = menu.findViewById(R.id.Tablero);
        // The first Tablero entry opens Catalogo.
        tablero.performItemClick(tablero.getAdapter().getView(0, null, tablero), 0, 0);
        Catalogo catalogo = (Catalogo) siguiente(menu);
        ListView lista = catalogo.findViewById(R.id.ListaArt);
        // The five active synced articles, sorted by line and then description. ABARROTES sorts
        // before BEBIDAS, so the ABARROTES article A004 comes first.
        assertEquals(5, lista.getAdapter().getCount());
        View fila = lista.getAdapter().getView(0, null, lista);
        assertEquals("ACEITE VEGETAL 1L 'PREMIUM'", texto(fila, android.R.id.text1));
        assertEquals("A004 - ABARROTES", texto(fila, android.R.id.text2));

        Activity detalle = detalle(catalogo, "A001");
        assertEquals("AGUA MINERAL 625ML X 15", texto(detalle, R.id.art_des));
        assertEquals("Cód: A001", texto(detalle, R.id.co_art));
        assertEquals("Cód. Alter:ALT-A001", texto(detalle, R.id.ref));
        assertEquals("BEBIDAS", texto(detalle, R.id.lin_des));
        assertEquals("Afecto al IGV: SI", texto(detalle, R.id.IGV));
        assertEquals("LISTA MAYORISTA = S/ 18.5; LISTA MINORISTA = S/ 20.35; ", filas(detalle, R.id.ListPrecio));
        assertEquals("ALMACEN PRINCIPAL = 120; ALMACEN TIENDA = 30; ", filas(detalle, R.id.ListStock));
        ImageView foto = detalle.findViewById(R.id.imgProducto);
        // A width of 16 means the server's photo was loaded, not no_foto.
        assertEquals(16, ancho(foto));

        detalle.onOptionsItemSelected(new RoboMenuItem(R.id.m_compartir));
        Intent envio = shadowOf(detalle).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        // The share intent targets the WhatsApp package directly, with bold name markers in the
        // text.
        assertEquals("com.whatsapp", envio.getPackage());
        assertEquals("*AGUA MINERAL 625ML X 15*\nBEBIDAS\nCód: A001\nCód. Alter:ALT-A001\nPrecio: S/ 15.68",
                envio.getStringExtra(Intent.EXTRA_TEXT));

        foto.performClick();
        Activity verFoto = siguiente(detalle);
        assertEquals(VerFoto.class, verFoto.getClass());
        assertEquals("AGUA MINERAL 625ML X 15", texto(verFoto, R.id.des_art));
        ImageView grande = verFoto.findViewById(R.id.imgFoto2);
        assertEquals(16, ancho(grande));
        grande.performClick();
        // Tapping the large image closes VerFoto.
        assertTrue(verFoto.isFinishing());
    }

    @Test
    public void preciosEnDolaresSinFotoYSinIgv() {
        entrar();
        MenuPrincipal menu = sincronizarTodo();
        menu.onNavigationItemSelected(((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().findItem(R.id.m_catalogo));
        Catalogo catalogo = (Catalogo) siguiente(menu);
        // The change is made after Catalogo is open, yet the next detail shows US$, so the
        // currency is read when the detail opens.
        ejecutar("UPDATE par_emp SET mon_ped = 'USD'");
        Activity detalle = detalle(catalogo, "A003");
        assertEquals("Afecto al IGV: NO", texto(detalle, R.id.IGV));
        assertEquals("LISTA MAYORISTA = US$ 5.84; LISTA MINORISTA = US$ 6.42; ", filas(detalle, R.id.ListPrecio));
        // The resource id shows that no_foto was set when the article has no photo.
        assertEquals(R.drawable.no_foto, shadowOf(((ImageView) detalle.findViewById(R.id.imgProducto)).getDrawable()).getCreatedFromResId());
        detalle.onOptionsItemSelected(new RoboMenuItem(R.id.m_compartir));
        assertTrue(shadowOf(detalle).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).endsWith("\nPrecio: US$ 5.84"));
        detalle.findViewById(R.id.imgProducto).performClick();
        Activity verFoto = siguiente(detalle);
        assertEquals(R.drawable.no_foto, shadowOf(((ImageView) verFoto.findViewById(R.id.imgFoto2)).getDrawable()).getCreatedFromResId());

        // With no art_prec rows, the shared text ends with the currency symbol and no amount.
        ejecutar("DELETE FROM art_prec WHERE co_art = 'A003'");
        // Reopens the detail from the same catalogue list, so it reads the rows as they stand
        // after the delete.
        detalle = detalle(catalogo, "A003");
        detalle.onOptionsItemSelected(new RoboMenuItem(R.id.m_compartir));
        assertTrue(shadowOf(detalle).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).endsWith("\nPrecio: US$ "));
    }
}
