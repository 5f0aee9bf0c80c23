<p>The server certificate is not used with the embedded database: choose another database first.</p>
