// Stands in for: a real e-mail service behind parse-server's `emailAdapter` (for example a
// Mailgun or SMTP adapter). Nothing is sent. Each mail parse-server asks for (password reset,
// e-mail verification) is appended as one JSON line to a log file, so that
// ParseUser.requestPasswordReset succeeds and a test can read the reset link back.
// Options: { file } — the log path (default: backend/.data/mail.log beside this repository's
// backend). Loaded by backend/index.js as  emailAdapter: { module: <this file>, options: {...} }.

const fs = require('fs');
const path = require('path');

module.exports = function MailLogAdapter(options) {
  const file = (options && options.file) || path.join(__dirname, '..', '..', 'backend', '.data', 'mail.log');

  function record(kind, mail) {
    const line = JSON.stringify(Object.assign({ kind, time: new Date().toISOString() }, mail)) + '\n';
    fs.mkdirSync(path.dirname(file), { recursive: true });
    fs.appendFileSync(file, line);
    return Promise.resolve();
  }

  return {
    sendMail: ({ to, subject, text }) => record('mail', { to, subject, text }),
    sendPasswordResetEmail: ({ link, appName, user }) =>
      record('passwordReset', { to: user.get('email'), username: user.get('username'), appName, link }),
    sendVerificationEmail: ({ link, appName, user }) =>
      record('verification', { to: user.get('email'), username: user.get('username'), appName, link })
  };
};
