/*
 * Runs the Python server replacement as a child process for one test and exposes its base URL; the
 * test owns the process, and PruebaBase closes it after each test.
 */
package com.app.gcts.pedidosmovilsico;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/** Starts the server replacement (stubs/server.py) on a free local port for a test. */
public class Servidor implements AutoCloseable {

    private final Process proceso;
    public final String url;

    public Servidor(int pProducto) throws Exception {
        proceso = new ProcessBuilder("python3", "stubs/server.py", "--port", "0", "--producto", String.valueOf(pProducto))
                .directory(new File(System.getProperty("user.dir")))
                .redirectError(ProcessBuilder.Redirect.INHERIT)
                .start();
        BufferedReader salida = new BufferedReader(new InputStreamReader(proceso.getInputStream()));
        // The script is started on port 0, and its first stdout line is read as the port it bound.
        // readLine blocks until that line arrives; if the script exits without printing, it yields
        // null and trim throws.
        url = "http://127.0.0.1:" + salida.readLine().trim() + "/appmovil/demo/";
    }

    @Override
    public void close() {
        // Ends the child process. A test may call this early to make the app's next request fail.
        proceso.destroy();
    }
}
