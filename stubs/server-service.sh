#!/bin/bash
# Stand-in for the orchestration server and the system's service manager (not the real ones):
# start runs a plain background process that writes timestamped lines to log/server.log and keeps
# its pid in server.pid, and reinstalls the plug-ins once when conf/server.properties asks it;
# install/uninstall record the service in service.installed;
# restart-webserver touches the file the Jetty of `mvn jetty:run` watches, so it redeploys the app.
# Usage: server-service.sh start|stop|status|install|uninstall|restart-webserver <install folder>
dir=${2:?install folder}; pid=$dir/server.pid; log=$dir/log/server.log; svc=$dir/service.installed
now() { date '+%F %T'; }
alive() { [ -f "$pid" ] && kill -0 "$(cat "$pid")" 2>/dev/null; }
case $1 in
start)
    alive && { echo "The server is already running"; exit 1; }
    mkdir -p "$dir/log"; echo "$(now) INFO Server started" >>"$log"
    conf=$dir/conf/server.properties
    grep -qs '^plugins.reinstall=true' "$conf" && sed -i 's/^plugins.reinstall=true/plugins.reinstall=false/' "$conf" &&
        echo "$(now) INFO Plug-ins reinstalled" >>"$log"
    (while :; do sleep 5; echo "$(now) INFO Server running"; done) >>"$log" 2>&1 </dev/null &
    echo $! >"$pid" ;;
stop)
    alive || { echo "The server is not running"; exit 1; }
    kill "$(cat "$pid")"; rm "$pid"; echo "$(now) INFO Server stopped" >>"$log" ;;
status) alive && echo running || echo stopped ;;
install) echo "$(now)" >"$svc" ;;
uninstall) [ -f "$svc" ] || { echo "The service is not installed"; exit 1; }; rm "$svc" ;;
restart-webserver) touch "$dir/redeploy" ;;
*) echo "Unknown command: $1"; exit 2 ;;
esac
