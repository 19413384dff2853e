/*
 * Posts a JSON string to a server script chosen by a short destination code, with a spinner dialog
 * shown while it runs. onPreExecute shows the dialog on the UI thread, and doInBackground sends
 * the request and calls publishProgress, whose messages onProgressUpdate writes into the dialog.
 * onPostExecute dismisses it. The result is the response body on HTTP 200, an empty string on any
 * other status, or "Error: " plus the message if an exception is thrown.
 */
package com.app.gcts.pedidosmovilsico;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class EnviarJSON extends AsyncTask<String, String, String> {

    private Context mContext; //Contexto de Pagina
    private String  mJSON;
    private String  mDestino;
    ProgressDialog  WaitWindSend;

    public EnviarJSON(Context mContext,  String mJSON, String mDestino) {
        this.mContext =mContext;
        this.mJSON = mJSON;
        this.mDestino = mDestino;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        WaitWindSend= new ProgressDialog(mContext);
        WaitWindSend.setMessage("Conectando con el Servidor...");
        WaitWindSend.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        WaitWindSend.setIndeterminate(true);
        WaitWindSend.show();

    }

    @Override
    protected void onProgressUpdate(String... values) {
        WaitWindSend.setMessage(values[0]);
        super.onProgressUpdate(values);
    }

    @Override
    protected String doInBackground(String ... params) {

        HttpPost httppost;
        BufferedReader in=null;
        String RespuestaServer;

        try {
            HttpClient httpClient = new DefaultHttpClient();

            // The bare base URL is used when mDestino matches none of "C", "P", "PC", "I" or
            // "CLI"; a null mDestino throws inside the try and comes back as an "Error: " result.
            httppost = new HttpPost(vGlobal.URL_WEB);
            publishProgress("Enviando...");

            if (mDestino.equals("C"))  {
                httppost =new HttpPost(vGlobal.URL_WEB + "cobros_app.php");

            } else if (mDestino.equals("P"))   {
                httppost =new HttpPost(vGlobal.URL_WEB+"ped.php" );

            } else if (mDestino.equals("PC"))   {
                httppost =new HttpPost(vGlobal.URL_WEB+"c.php" );

            } else if (mDestino.equals("I"))  {
                httppost =new HttpPost(vGlobal.URL_WEB+"inv.php");

            } else if (mDestino.equals("CLI"))  {
                httppost =new HttpPost(vGlobal.URL_WEB+"cli.php");

            }

            // The body is encoded as UTF-8, and the Content-type header below declares that same
            // charset.
            StringEntity  se = new StringEntity(mJSON, "UTF-8");
            httppost.setHeader("Accept", "application/json");
            httppost.setHeader("Content-type", "application/json; charset=UTF-8");
            httppost.setEntity(se);

            HttpResponse response = httpClient.execute(httppost);
            int status=response.getStatusLine().getStatusCode();
            RespuestaServer="";

            if (status == HttpStatus.SC_OK)
            {
                publishProgress("Datos Enviados = OK...");
                in =  new  BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuffer sb = new StringBuffer("");
                String line="";
                String NL = System.getProperty("line.separator");
                while((line=in.readLine())!=null) {
                    sb.append(line + NL);
                }
                in.close();
                RespuestaServer=sb.toString();

            } else {
                publishProgress("Error: " + response.getStatusLine().toString());
            }

        } catch (Exception e) {

            // The finally block still runs before this value is returned, closing the reader if it
            // was opened.
            return "Error: "+ e.getMessage() ;
        } finally {

            // Covers an exception thrown while the body was being read, when the reader exists but
            // the normal close above was not reached.
            if(in !=null){
                try {
                    in.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return RespuestaServer;
    }

    @Override
    protected void onPostExecute(String pResult) {
        // Runs on the UI thread after doInBackground, whatever the outcome, so the dialog never
        // stays open after a failed send.
        WaitWindSend.dismiss();
        super.onPostExecute(pResult);
    }
}
