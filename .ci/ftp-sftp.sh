#!/usr/bin/env bash
# Starts the loopback FTP (vsftpd, 127.0.0.1:21221) and SFTP (sshd, 127.0.0.1:21222) servers that the
# console's upload channels and FTP/SFTP browser are tested against, with the local user upload/upload.
# Needs the Debian packages vsftpd and openssh-server; run as root. Safe to run again.
set -eu
cd "$(dirname "$0")"
id upload >/dev/null 2>&1 || useradd -m -s /bin/bash upload
echo 'upload:upload' | chpasswd
mkdir -p /home/upload/up /var/run/vsftpd/empty /run/sshd
chown upload: /home/upload/up
port_open() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
port_open 21221 || vsftpd "$PWD/ftp-vsftpd.conf"
[ -f /etc/ssh/ssh_host_rsa_key ] || ssh-keygen -A
port_open 21222 || /usr/sbin/sshd -f "$PWD/sftp-sshd.conf"
for p in 21221 21222; do for i in 1 2 3 4 5 6 7 8 9 10; do port_open $p && break; sleep 0.5; done; done
