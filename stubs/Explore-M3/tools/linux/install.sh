#!/bin/sh
# Stand-in for the Explore-M3 package's Linux rules installer: writes a udev rule that lets users
# open the board's USB device, 1209:ee03, into UDEV_RULES_DIR (default /etc/udev/rules.d).
echo 'SUBSYSTEM=="usb", ATTRS{idVendor}=="1209", ATTRS{idProduct}=="ee03", MODE="0666"' \
    > "${UDEV_RULES_DIR:-/etc/udev/rules.d}/99-explore-m3.rules"
