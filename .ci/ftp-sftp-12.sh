#!/usr/bin/env bash
# Starts the loopback FTP (vsftpd, 127.0.0.1:21221) and SFTP (sshd, 127.0.0.1:21222) servers that the
# console's upload channels and FTP/SFTP browser are tested against, with the local user upload12/upload12.
# Needs the Debian packages vsftpd and openssh-server; run as root. Safe to run again.
set -eu
cd "$(dirname "$0")"
id upload12 >/dev/null 2>&1 || useradd -m -s /bin/bash upload12
echo 'upload12:upload12' | chpasswd
mkdir -p /home/upload12/up /var/run/vsftpd/empty /run/sshd
chown upload12: /home/upload12/up
port_open() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
port_open 21221 || vsftpd "$PWD/ftp-vsftpd-12.conf"
[ -f /etc/ssh/ssh_host_rsa_key ] || ssh-keygen -A
port_open 21222 || /usr/sbin/sshd -f "$PWD/sftp-sshd-12.conf"
for p in 21221 21222; do for i in 1 2 3 4 5 6 7 8 9 10; do port_open $p && break; sleep 0.5; done; done
