#!/bin/sh
# Stands in for the user's web browser in runs: fetches each URL it is given and follows the
# redirects (curl -L), as a browser does once the user has agreed; so the OAuth stand-in's authorize
# URL lands, through its redirect, on the program's localhost code receiver. Appends each URL and
# the last status and address reached to $STAND_IN_BROWSER_LOG (default
# <tmp>/evrinor-stand-in-browser.log). Registered as the desktop's http/https handler by
# register-stand-in-browser.sh beside it.
log="${STAND_IN_BROWSER_LOG:-${TMPDIR:-/tmp}/evrinor-stand-in-browser.log}"
for url in "$@"; do
    echo "$(date '+%F %T') open $url" >> "$log"
    curl -sS -L --max-redirs 10 --max-time 60 -o /dev/null -w '  -> %{http_code} %{url_effective}\n' "$url" >> "$log" 2>&1 &
done
wait
