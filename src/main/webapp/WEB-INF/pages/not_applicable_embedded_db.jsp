<p>A cluster needs a shared database: server availability cannot be set with the embedded database.</p>
