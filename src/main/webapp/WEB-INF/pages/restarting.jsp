<%@ page contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Configuration - Restarting the web server</title></head>
<body>
<p id="wait">The web server is restarting. This page reloads the start-up options once it is up again.</p>
<script>
function check()
{
    var r = new XMLHttpRequest();
    r.onload = function ()
    {
        if (r.status == 200 && r.responseText.trim() == 'UP') location.href = 'Server_execute.action';
        else setTimeout(check, 1000);
    };
    r.onerror = function () { setTimeout(check, 1000); };
    r.open('GET', 'Server_isUpAgain.action');
    r.send();
}
setTimeout(check, 1000);
</script>
</body>
</html>
