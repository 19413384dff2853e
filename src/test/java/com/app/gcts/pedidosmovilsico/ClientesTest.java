/*
 * Covers clients through ClienteSelect and Clientes, using the test server. It tests filtering by
 * type and searching, then editing and sending an existing client, and registering a new one from
 * an RUC lookup and a GPS fix. It also covers failures: unknown RUC, unreachable server, missing
 * fields, a repeated RUC, no location permission, and a user whose level forbids saving. Fixes
 * come from the shadow LocationManager and addresses from GeocoderLima, so GPS needs no device.
 * idle() follows each action that posts work.
 */
package com.app.gcts.pedidosmovilsico;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.support.design.widget.NavigationView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ClientesTest extends PruebaBase {

    /** The geocoder of a phone in Lima: every position gives the same street, but (0, 0) at sea gives null. */
    @Implements(Geocoder.class)
    public static class GeocoderLima {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            if (lat == 0 && lon == 0) {
                return null;
            }
            Address dir = new Address(Locale.getDefault());
            // The assertions expect this line as "AV. PERU 123 LIMA": upper case, without the
            // accent or comma.
            dir.setAddressLine(0, "Av. Perú 123, Lima");
            return Collections.singletonList(dir);
        }
    }

    /** The drawer's m_clientes after a sync: ClienteSelect in TIP_DOC "X". */
    private ClienteSelect clientes() {
        // Syncing first loads the client rows. The idle afterwards lets ClienteSelect finish
        // loading its list.
        MenuPrincipal menu = sincronizarTodo();
        menu.onNavigationItemSelected(((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().findItem(R.id.m_clientes));
        ClienteSelect cs = (ClienteSelect) siguiente(menu);
        idle();
        return cs;
    }

    /**
     * Appends "; " after every name, so a client with an empty name gives a leading "; ".
     */
    private static String nombres(ClienteSelect cs) {
        ListView lista = cs.findViewById(R.id.ListClientes);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            s.append(((TextView) lista.getAdapter().getView(i, null, lista).findViewById(R.id.cli_des)).getText()).append("; ");
        }
        return s.toString();
    }

    private static Clientes nuevo(ClienteSelect cs) {
        // The mNewCli menu item opens Clientes empty, with no client code yet.
        cs.onOptionsItemSelected(new RoboMenuItem(R.id.mNewCli));
        return (Clientes) siguiente(cs);
    }

    private static void escribir(Activity a, int id, String texto) {
        ((TextView) a.findViewById(id)).setText(texto);
    }

    /**
     * The simulated fix reaches every registered listener. idle lets the geocoder lookup and the
     * field updates finish.
     */
    private static void posicion(Clientes cli, double lat, double lon) {
        Location aqui = new Location(LocationManager.NETWORK_PROVIDER);
        aqui.setLatitude(lat);
        aqui.setLongitude(lon);
        shadowOf((LocationManager) cli.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(aqui);
        idle();
    }

    /**
     * Used to check that GPS taps register exactly one listener, and that a closed screen or a
     * missing permission leaves none.
     */
    private static List<LocationListener> escuchas(Clientes cli) {
        return shadowOf((LocationManager) cli.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners();
    }

    private static void enviar(Clientes cli) {
        cli.onOptionsItemSelected(new RoboMenuItem(R.id.m_enviar));
        idle();
    }

    @Test
    public void filtrarBuscarYEditarCliente() {
        entrar();
        ClienteSelect cs = clientes();
        // The list starts empty until a type is chosen with the radio buttons.
        assertEquals("", nombres(cs));
        cs.findViewById(R.id.rbB).performClick();
        idle();
        assertEquals("BODEGA SAN MARTIN S.A.C.; ", nombres(cs));
        cs.findViewById(R.id.rbTodos).performClick();
        idle();
        // rbTodos lists all five clients in name order.
        assertEquals("BODEGA SAN MARTIN S.A.C.; COMERCIAL ANDINA S.A.; DISTRIBUIDORA NORTE S.R.L.; "
                + "MINIMARKET LA ESQUINA E.I.R.L.; ROSA QUISPE MAMANI; ", nombres(cs));

        cs.onOptionsItemSelected(new RoboMenuItem(R.id.m_buscar_cli));
        // Lower-case "esquina" finds an upper-case name, so the search ignores case.
        escribir(cs, R.id.TxtBuscarCli, "esquina");
        cs.findViewById(R.id.btnBuscarCampo).performClick();
        idle();
        assertEquals("MINIMARKET LA ESQUINA E.I.R.L.; ", nombres(cs));

        ListView lista = cs.findViewById(R.id.ListClientes);
        lista.performItemClick(lista.getAdapter().getView(0, null, lista), 0, 0);
        Clientes cli = (Clientes) siguiente(cs);
        assertEquals("C0002", texto(cli, R.id.txtCodCliCli));
        assertEquals("20587654327", texto(cli, R.id.txtRuc));
        assertEquals("JR. LAS FLORES 456, COMAS", texto(cli, R.id.txtDireccion));
        escribir(cli, R.id.txtTelefono, "01-999-0000");
        escribir(cli, R.id.txtContacto, "LUIS PEÑA");
        enviar(cli);
        assertEquals("Cliente Actualizado...", ShadowToast.getTextOfLatestToast());
        assertTrue(cli.isFinishing());
        // The edit is saved locally as well as sent, and activo stays 1.
        assertEquals("01-999-0000|LUIS PEÑA|1", valor("SELECT tel_cli || '|' || rep_cli || '|' || activo FROM clientes WHERE co_cli = ?", "C0002"));
        sincronizar(abrir(MenuPrincipal.class), 1, false); // the server's copy comes back as it was sent
        assertEquals("LUIS PEÑA", valor("SELECT rep_cli FROM clientes WHERE co_cli = ?", "C0002"));

        ejecutar("UPDATE clientes SET cli_des = '' WHERE co_cli = ?", "C0002"); // a client without a name
        cs.findViewById(R.id.rbTodos).performClick();
        idle();
        // The empty name now sorts first.
        assertTrue(nombres(cs).startsWith("; BODEGA SAN MARTIN S.A.C.; "));
    }

    @Test
    @Config(shadows = GeocoderLima.class)
    public void nuevoClienteConRucYGps() {
        entrar();
        // Permission must be granted before the GPS tap, or no listener is registered, as the last
        // test shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Clientes cli = nuevo(clientes());
        // The code stays empty until sending; the server then assigns C0007, as shown by the
        // toast.
        assertEquals("", texto(cli, R.id.txtCodCliCli));
        escribir(cli, R.id.txtRuc, "20711122231");
        cli.findViewById(R.id.btnRUC).performClick();
        idle();
        assertEquals("FERRETERIA EL MARTILLO S.A.C.", texto(cli, R.id.txtRazonSocial));
        assertEquals("AV. INDUSTRIAL 1020, ATE", texto(cli, R.id.txtDireccion));

        cli.findViewById(R.id.btnGPS).performClick();
        posicion(cli, -12.05, -77.04);
        // Coordinates are shown as "latitude longitude" separated by a space.
        assertEquals("-12.05 -77.04", texto(cli, R.id.txtGPS));
        assertEquals("AV. PERU 123 LIMA", texto(cli, R.id.txtDireccion));

        enviar(cli);
        assertEquals("Cliente Registrado - Código: C0007", ShadowToast.getTextOfLatestToast());
        // co_ven is the logged-in vendor's V01, and cdg_lprc is "01".
        assertEquals("FERRETERIA EL MARTILLO S.A.C.|20711122231|AV. PERU 123 LIMA|V01|01", valor("SELECT cli_des || '|' || rif || '|' "
                + "|| dir_cli || '|' || co_ven || '|' || cdg_lprc FROM clientes WHERE co_cli = ?", "C0007"));
    }

    @Test
    @Config(shadows = GeocoderLima.class)
    public void gpsTocadoDosVecesCerradoYSinDireccion() {
        entrar();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Clientes cli = nuevo(clientes());
        cli.findViewById(R.id.btnGPS).performClick();
        // The second tap does not register a second listener.
        cli.findViewById(R.id.btnGPS).performClick();
        assertEquals(1, escuchas(cli).size());
        posicion(cli, -12.05, -77.04);
        assertEquals("AV. PERU 123 LIMA", texto(cli, R.id.txtDireccion));
        cli.findViewById(R.id.btnGPS).performClick();
        // A fresh tap and a fix at (0, 0) show the coordinates and clear the address, because
        // GeocoderLima returns null there.
        posicion(cli, 0, 0); // the geocoder finds no address there
        assertEquals("0.0 0.0", texto(cli, R.id.txtGPS));
        assertEquals("", texto(cli, R.id.txtDireccion));

        // A second Clientes is built directly, without going through ClienteSelect.
        ActivityController<Clientes> otro = Robolectric.buildActivity(Clientes.class).setup();
        otro.get().findViewById(R.id.btnGPS).performClick();
        otro.pause().stop().destroy(); // left before a fix
        // Destroying the screen before any fix removes its listener.
        assertTrue(escuchas(otro.get()).isEmpty());
    }

    @Test
    public void rucDesconocidoDatosFaltantesRucRepetidoYSinPermiso() {
        entrar();
        Clientes cli = nuevo(clientes());
        escribir(cli, R.id.txtRuc, "20999999999");
        // the lookup off the main thread, as on a phone
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            Thread t = new Thread(r);
            t.start();
            try {
                t.join();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        cli.findViewById(R.id.btnRUC).performClick();
        idle();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        assertEquals("No se encontro el RUC 20999999999", ultimoMensaje());
        // Nothing listens on port 1, so the request fails.
        vGlobal.URL_WEB = "http://127.0.0.1:1/"; // server out of reach: the last answer is not shown again
        cli.findViewById(R.id.btnRUC).performClick();
        idle();
        assertEquals("", ultimoMensaje());
        vGlobal.URL_WEB = servidor.url;
        cli.findViewById(R.id.btnGPS).performClick(); // location permission not granted
        assertTrue(escuchas(cli).isEmpty());

        // Checks run in this order: Razón Social, then Dirección, then a repeated RUC. 20512345671
        // is already held by a synced client.
        enviar(cli);
        assertEquals("El campo Razón Social es Obligatorio.", ultimoMensaje());
        escribir(cli, R.id.txtRazonSocial, "BODEGA NUEVA");
        enviar(cli);
        assertEquals("El campo Dirección es Obligatorio.", ultimoMensaje());
        escribir(cli, R.id.txtDireccion, "AV. SOL 1");
        escribir(cli, R.id.txtRuc, "20512345671");
        enviar(cli);
        assertEquals("El RUC ya existe.", ultimoMensaje());
        assertFalse(cli.isFinishing());
        // No rejected attempt saved a client, so the next code, C0007, is still unused.
        assertNull(valor("SELECT co_cli FROM clientes WHERE co_cli = ?", "C0007"));

        // The same form filled by MLOPEZ is refused for this user's access level.
        ingresar("MLOPEZ", "5678");
        cli = nuevo(clientes());
        escribir(cli, R.id.txtRazonSocial, "BODEGA NUEVA");
        escribir(cli, R.id.txtDireccion, "AV. SOL 1");
        enviar(cli);
        assertEquals("SU NIVEL DE ACCESO NO LE PERMITE ACTUALIZAR EL REGISTRO", ultimoMensaje());
    }
}
