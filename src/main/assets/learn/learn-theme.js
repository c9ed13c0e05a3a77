// Styles a learn page: the theme's CSS, the dark or light text, and the fade-in when animations are on.
window.holLearnTheme = {
  apply: function (cssText, dark, animate) {
    var style = document.getElementById('hol-learn-theme');
    if (!style) {
      style = document.createElement('style');
      style.id = 'hol-learn-theme';
      document.head.appendChild(style);
    }
    style.textContent = cssText;
    var pages = document.querySelectorAll('.hol-learn');
    for (var i = 0; i < pages.length; i++) {
      pages[i].classList.toggle('text-dark', !dark);
      pages[i].classList.toggle('hol-animate', !!animate);
    }
  }
};
