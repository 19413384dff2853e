/*
 * Tests the Configuracion screen. A successful connection test downloads the company, users,
 * vendors and warehouses from the typed URL. Saving writes the URL and mail fields into par_emp
 * and sets vGlobal.URL_WEB. The error cases are a closed port, no active network and an empty URL.
 */
package com.app.gcts.pedidosmovilsico;

import android.net.ConnectivityManager;
import android.support.design.widget.BottomNavigationView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConfiguracionTest extends PruebaBase {

    @Test
    public void probarConexionDescargaLaEmpresaYGuardarLaUrl() {
        MenuPrincipal menu = abrir(MenuPrincipal.class);
        // Consumes the Acceso intent started with nobody logged in, so the next started activity
        // read is the one m_config opens.
        shadowOf(menu).getNextStartedActivity();
        shadowOf(menu).clickMenuItem(R.id.m_config);
        Configuracion conf = (Configuracion) siguiente(menu);
        // The URL and mail server shown before any change are the defaults in par_emp.
        assertEquals("http://203.0.113.10:8090/appmovil/demo/", texto(conf, R.id.TxtUrlServer));
        assertEquals("smtp.gmail.com", texto(conf, R.id.smtp));
        assertEquals("465", texto(conf, R.id.puerto));

        ((TextView) conf.findViewById(R.id.TxtUrlServer)).setText(servidor.url.substring(0, servidor.url.length() - 1));
        // The URL is typed without its trailing slash. The saved value later equals servidor.url
        // with the slash, so the slash is added back.
        conf.findViewById(R.id.btnProbarConex).performClick();
        idle();
        assertEquals("Conexión exitosa.", ultimoMensaje());
        assertEquals("DISTRIBUIDORA LOS ANDES S.A.C.", valor("SELECT nom_emp FROM par_emp"));
        assertEquals("3", valor("SELECT COUNT(*) FROM usuario"));
        assertEquals("2", valor("SELECT COUNT(*) FROM vendedor"));
        assertEquals("2", valor("SELECT COUNT(*) FROM almacen"));

        ((TextView) conf.findViewById(R.id.email)).setText(" ventas@correo.example ");
        ((TextView) conf.findViewById(R.id.clave)).setText("secreta");
        ((BottomNavigationView) conf.findViewById(R.id.m_controles)).setSelectedItemId(R.id.opc_save);
        idle();
        assertEquals("Los cambios fueron guardados...", ShadowToast.getTextOfLatestToast());
        assertEquals(servidor.url, valor("SELECT url_web FROM par_emp"));
        // The spaces typed around the email are gone, so the fields are trimmed on save.
        assertEquals("ventas@correo.example|secreta|465", valor("SELECT email || '|' || clave || '|' || puerto FROM par_emp"));
        assertEquals(servidor.url, vGlobal.URL_WEB);
        assertTrue(conf.isFinishing());
    }

    @Test
    public void servidorErradoOSinRedMuestraError() throws Exception {
        Configuracion conf = abrir(Configuracion.class);
        int puerto;
        // Binding port 0 picks a free port. Closing the socket leaves nothing listening there, so
        // the connection is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            puerto = s.getLocalPort();
        }
        ((TextView) conf.findViewById(R.id.TxtUrlServer)).setText("http://127.0.0.1:" + puerto + "/appmovil/demo/");
        conf.findViewById(R.id.btnProbarConex).performClick();
        idle();
        assertEquals("Error...", ultimoMensaje());
        // A failed test leaves par_emp and usuario as they were.
        assertEquals("NOMBRE DE LA EMPRESA", valor("SELECT nom_emp FROM par_emp"));
        assertEquals("0", valor("SELECT COUNT(*) FROM usuario"));

        // With no active network the message appears without idle, so the check happens before any
        // request is made.
        shadowOf((ConnectivityManager) conf.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        conf.findViewById(R.id.btnProbarConex).performClick();
        assertEquals("El Dispositivo no tiene acceso a Intenet", ultimoMensaje());
    }

    @Test
    public void urlVaciaMuestraErrorYGuarda() {
        Configuracion conf = abrir(Configuracion.class);
        ((TextView) conf.findViewById(R.id.TxtUrlServer)).setText("");
        // An empty URL fails the connection test, but saving still goes ahead.
        conf.findViewById(R.id.btnProbarConex).performClick();
        idle();
        assertEquals("Error...", ultimoMensaje());
        ((BottomNavigationView) conf.findViewById(R.id.m_controles)).setSelectedItemId(R.id.opc_save);
        idle();
        assertEquals("Los cambios fueron guardados...", ShadowToast.getTextOfLatestToast());
    }

}
