#!/bin/sh
# Registers stand-in-browser.sh (beside this script) as the desktop's handler of http and https
# URLs, the one java.awt.Desktop.browse opens on Linux: Desktop.browse goes through GTK's
# gtk_show_uri, that is GIO, which takes the default application of the MIME type
# x-scheme-handler/http(s) from $XDG_CONFIG_HOME/mimeapps.list and its .desktop entry from
# $XDG_DATA_HOME/applications (xdg-open reads the same). Writes both, under XDG_CONFIG_HOME and
# XDG_DATA_HOME when set, else ~/.config and ~/.local/share. Run the program with the same two
# variables (and a DISPLAY, e.g. Xvfb, and GTK 3: Debian's libgtk-3-0).
set -e
browser="$(cd "$(dirname "$0")" && pwd)/stand-in-browser.sh"
chmod +x "$browser"
data_home="${XDG_DATA_HOME:-$HOME/.local/share}"
config_home="${XDG_CONFIG_HOME:-$HOME/.config}"
entry=evrinor-stand-in-browser.desktop
mkdir -p "$data_home/applications" "$config_home"
cat > "$data_home/applications/$entry" <<DESKTOP
[Desktop Entry]
Type=Application
Name=Stand-in browser
Exec=$browser %u
Terminal=false
NoDisplay=true
MimeType=x-scheme-handler/http;x-scheme-handler/https;
DESKTOP
list="$config_home/mimeapps.list"
touch "$list"
sed -i '/^x-scheme-handler\/https\{0,1\}=/d' "$list"
grep -q '^\[Default Applications\]' "$list" || printf '[Default Applications]\n' >> "$list"
sed -i "/^\[Default Applications\]/a x-scheme-handler/http=$entry\nx-scheme-handler/https=$entry" "$list"
echo "Stand-in browser registered: $data_home/applications/$entry, defaults in $list"
