// { "framework": "Vue" }
// Built-in page (safety-warning-list): its title until the update server sends the module.
new Vue({
  el: '#root',
  render: function (h) {
    return h('text', { style: { fontSize: '32px', padding: '24px' } }, ['安全预警']);
  }
});
